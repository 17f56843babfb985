/*
 * Callbacks that report audio routing changes, routing errors and teardown.
 */
package co.belrador.rtc.internal;

interface AudioRoutingListener {

    public void onAudioRoutingDestroyed();

    public void onAudioRoutingChanged(int routing);

    public void onAudioRoutingError(int error);

}
