// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: initializes the
// library: keeps the application context and loads no native library.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            /**
             * The name of the library the real one loads; the stand-in loads none.
             */
            public Builder setNativeLibraryName(String nativeLibraryName) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static void initialize(InitializationOptions options) {
        ContextUtils.initialize(options.applicationContext.getApplicationContext());
    }
}
