// Stand-in for com.mylhyl.acp (runtime permissions): small working replacement, members as the app calls them.
package com.mylhyl.acp;

public class AcpOptions {

    String[] mPermissions = new String[0];
    String mRationalMessage;
    String mDeniedMessage;

    public static class Builder {

        private final AcpOptions mOptions = new AcpOptions();

        public Builder setPermissions(String... permissions) {
            mOptions.mPermissions = permissions;
            return this;
        }

        /**
         * Text shown before asking again for a permission the user refused once.
         */
        public Builder j(String rationalMessage) {
            mOptions.mRationalMessage = rationalMessage;
            return this;
        }

        /**
         * Text shown when the user refuses.
         */
        public Builder l(String deniedMessage) {
            mOptions.mDeniedMessage = deniedMessage;
            return this;
        }

        public AcpOptions build() {
            return mOptions;
        }
    }
}
