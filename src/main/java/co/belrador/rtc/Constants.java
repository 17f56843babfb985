package co.belrador.rtc;

/**
 * Values the engine's calls take.
 */
public class Constants {

    /**
     * The audio scenario of setAudioProfile. setEnableSpeakerphone refuses GAME_STREAMING (3),
     * and DEFAULT, SHOWROOM and EDUCATION (0, 2, 4) for an audience member of a live broadcast.
     */
    public enum AudioScenario {
        DEFAULT(0),
        CHATROOM_ENTERTAINMENT(1),
        SHOWROOM(2),
        GAME_STREAMING(3),
        EDUCATION(4),
        CHATROOM_GAMING(5);

        private final int value;

        AudioScenario(int value) {
            this.value = value;
        }

        /**
         * An unknown value gives DEFAULT.
         */
        public static AudioScenario getByValue(int value) {
            for (AudioScenario scenario : values()) {
                if (scenario.value == value) {
                    return scenario;
                }
            }
            return DEFAULT;
        }
    }
}
