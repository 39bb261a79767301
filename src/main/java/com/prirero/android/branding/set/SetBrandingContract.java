package com.prirero.android.branding.set;

public interface SetBrandingContract {

    interface View {

        interface BrandingViewListener {
            /**
             * The typed brand exists and is now the rebranding.
             */
            void onConfirmed();
        }
    }
}
