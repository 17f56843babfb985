/*
 * A single callback that receives each engine event as a type code plus its details.
 */
package co.belrador.rtc.internal;

public interface IRtcEngineImplEvent {
    void onEvent(int eventType, RtcEngineEvent.EventInfo eventInfo);
}
