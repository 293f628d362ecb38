// Stand-in for Geetest captcha v4's GTCaptcha4Config (com.geetest.captcha): the settings of one
// captcha, built with its Builder.
package com.geetest.captcha;

public class GTCaptcha4Config {
    final String language;
    final boolean debug;
    final int timeOut;
    final boolean canceledOnTouchOutside;

    private GTCaptcha4Config(Builder builder) {
        language = builder.language;
        debug = builder.debug;
        timeOut = builder.timeOut;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
    }

    public static class Builder {
        private String language;
        private boolean debug;
        private int timeOut;
        private boolean canceledOnTouchOutside = true;

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public GTCaptcha4Config build() {
            return new GTCaptcha4Config(this);
        }
    }
}
