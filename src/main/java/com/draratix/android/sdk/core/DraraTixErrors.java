/*
 * Defines the error values the SDK reports, each overriding toString so that printing or
 * concatenating a value yields a readable message instead of the constant name. Several of the
 * messages name the setup step that was skipped before loadAd on the banner view.
 */
package com.draratix.android.sdk.core;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this enum, so its constants stay reachable
 * by name.
 */
@Keep
public enum DraraTixErrors {

    NO_FILL {
        public String toString(){
            return "No Fill";
        }
    },
    DISPLAY_ERROR {
        public String toString(){
            return "Display Error";
        }
    },
    PLACEMENT_DOES_NOT_EXIST {
        public String toString(){
            return "Placement Does Not Exist";
        }
    },
    SDK_NOT_INITIALIZED {
        public String toString(){
            return "DraraTix has not been initialized.  Please initialize DraraTix before calling loadAd on DraraTixBannerView";
        }
    },
    AD_SIZE_NOT_SET {
        public String toString(){
            return "Please set the banner size before calling loadAd on DraraTixBannerView";
        }
    },
    PLACEMENT_NAME_NOT_SET {
        public String toString(){
            return "Please set the placement name before calling loadAd on DraraTixBannerView";
        }
    },
    INVALID_BANNER_PLACEMENT_NAME {
        public String toString(){
            return "Placement Name is invalid.  Please check value of placementName used to initialize the banner.";
        }
    },
    AD_FAILED_TO_RENDER {
        public String toString() { return "Ad failed to Render"; }
    };

}
