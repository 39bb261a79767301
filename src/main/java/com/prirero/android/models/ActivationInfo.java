/*
 * Jackson-mapped activation and login configuration: a list of pages, each an ActivationType, two
 * footer actions, an i18n map and app-mode flags. String type fields stay in their raw JSON form
 * and are turned into enums on demand by fromString lookups, which return Unknown instead of null
 * for unmatched or missing input. The Type enum binds each page type to a fragment class and
 * builds that fragment with its arguments, so ActivationType.createFragment turns one page of
 * config into a ready fragment. The extra Bundle has no JSON mapping and is set separately through
 * its setter.
 */
package com.prirero.android.models;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.fragments.ActivationPageFragmentOld;
import com.prirero.android.fragments.ActivationPageFragmentOldAccountLogin;
import com.prirero.android.fragments.ActivationPageFragmentOldPublicLogin;
import com.prirero.android.fragments.ActivationPageFragmentOldSso;
import com.prirero.android.fragments.ActivationPageFragmentOldStandard;
import com.prirero.android.fragments.ActivationPageFragmentOldStandardPlus;
import com.prirero.android.fragments.ActivationPageFragmentOldText;
import com.prirero.android.fragments.ActivationPageFragmentOldThirdPartyLogin;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationInfo implements Serializable {
    /**
     * No JSON mapping; stays null until setExtraActivationBundle is called.
     */
    private Bundle extraActivationBundle;

    public void setExtraActivationBundle(Bundle extraActivationBundle) {
        this.extraActivationBundle = extraActivationBundle;
    }

    public Bundle getExtraActivationBundle() {
        return extraActivationBundle;
    }

    /**
     * Pairs an identifier with display text; instances appear as entries of Field.values.
     */
    public static class Value implements Serializable {
        @JsonProperty("identifier")
        public String identifier;

        @JsonProperty("text")
        public String text;
    }

    /**
     * Describes one footer action; getType turns the raw type into an enum, and the email,
     * subject, body and error fields below apply only when that type is email.
     */
    public static class Footer implements Serializable {
        @JsonProperty("title")
        public String title;

        @JsonProperty("type")
        public String type;

        @JsonProperty("url")
        public String url;

        // fields in case of type=email
        @JsonProperty("email")
        public String email;
        @JsonProperty("subject")
        public String subject;
        @JsonProperty("body")
        public String body;
        @JsonProperty("error")
        public String error;

        public FooterType getType() {
            // Never returns null: a missing or unrecognized type gives Unknown.
            return FooterType.fromString(type);
        }

        public enum FooterType implements Serializable {
            Email("email"), Url("url"), Unknown("unknown");

            /**
             * Linear scan over the constants; candidate.id.equals(null) is false, so a null type
             * yields Unknown, and the match is case-sensitive, so "Email" also yields Unknown.
             */
            public static FooterType fromString(String type) {
                for (FooterType candidate : values()) {
                    if (candidate.id.equals(type)) {
                        return candidate;
                    }
                }
                return Unknown;
            }

            /**
             * The wire value compared against the JSON type string.
             */
            public String id;

            private FooterType(String id) {
                this.id = id;
            }
        }
    }

    /**
     * Fields of a form are ordered by their order value, since they arrive in a HashMap keyed by
     * name with no order of its own.
     */
    public static class Field implements Serializable, Comparable<Field> {
        @JsonProperty("title")
        public String title;

        /**
         * A primitive boolean, so a field whose JSON omits optional is required (false); likewise
         * a missing order defaults to 0.
         */
        @JsonProperty("optional")
        public boolean optional;

        @JsonProperty("placeholder")
        public String placeholder;

        @JsonProperty("type")
        public String type;

        @JsonProperty("order")
        public int order;

        @JsonProperty("values")
        public List<Value> values;

        public FieldType getType() {
            // Missing or unrecognized types map to Unknown rather than null.
            return FieldType.fromString(type);
        }

        @Override
        public int compareTo(Field another) {
            // Integer.compare avoids the overflow that subtracting orders could cause; orders 2
            // and 5 give a negative result, so 2 sorts first, and equal orders give 0, which
            // Collections.sort keeps in their existing relative order.
            return Integer.compare(this.order, another.order);
        }

        public enum FieldType implements Serializable {
            Textfield("textfield"), Number("number"), Password("password"), Email("email"),
            Select("select"), Unknown("unknown");

            /**
             * Same lookup as FooterType.fromString: null or case-mismatched input gives Unknown.
             */
            public static FieldType fromString(String type) {
                for (FieldType candidate : values()) {
                    if (candidate.id.equals(type)) {
                        return candidate;
                    }
                }
                return Unknown;
            }

            public String id;

            private FieldType(String id) {
                this.id = id;
            }
        }
    }

    /**
     * Maps each page type id to the fragment class that renders it; PublicApp and Unknown both
     * reuse the Standard fragment, so an unrecognized page type is shown as a standard page.
     */
    public enum Type implements Serializable {
        Text("text", ActivationPageFragmentOldText.class),
        Standard("standard", ActivationPageFragmentOldStandard.class),
        ThirdPartyLogin("third_party_login", ActivationPageFragmentOldThirdPartyLogin.class),
        PublicLogin("public_login", ActivationPageFragmentOldPublicLogin.class),
        Sso("sso", ActivationPageFragmentOldSso.class),
        AccountLogin("account_login", ActivationPageFragmentOldAccountLogin.class),
        StandardPlus("standard_plus", ActivationPageFragmentOldStandardPlus.class),
        PublicApp("public_app", ActivationPageFragmentOldStandard.class),
        Unknown("unknown", ActivationPageFragmentOldStandard.class);

        /**
         * Log tag used when fragment creation fails.
         */
        private static final String TAG = Type.class.getSimpleName();
        public Class<? extends ActivationPageFragmentOld> activationPageFragmentClass;
        public String id;

        /**
         * A null or unmatched id resolves to Unknown, whose fragment class is the Standard one.
         */
        public static Type fromString(String type) {
            for (Type candidate : values()) {
                if (candidate.id.equals(type)) {
                    return candidate;
                }
            }
            return Unknown;
        }

        private Type(String id, Class<? extends ActivationPageFragmentOld> activationPageFragmentClass) {
            this.id = id;
            this.activationPageFragmentClass = activationPageFragmentClass;
        }

        /**
         * The created fragment reads its setup from the argument keys "type", "index" and
         * "extra_activation_bundle", so these names must match what the fragment classes expect.
         * If reflection fails, the error is logged and null is returned, so callers must handle a
         * null fragment.
         */
        public ActivationPageFragmentOld createFragment(ActivationType activationType, int position, Bundle extraActivationBundle) {
            try {
                Bundle args = new Bundle();
                // The whole ActivationType, with its nested Field and Value objects, is stored as
                // a Serializable argument.
                args.putSerializable("type", activationType);
                args.putInt("index", position);
                args.putBundle("extra_activation_bundle", extraActivationBundle);

                // Class.newInstance needs an accessible no-argument constructor and makes a fresh
                // fragment on every call; any exception the constructor throws passes through
                // uncaught.
                ActivationPageFragmentOld fragment = activationPageFragmentClass.newInstance();
                fragment.setArguments(args);
                return fragment;

            } catch (InstantiationException e) {
                PrireRoLog.e(TAG, "Unable to create activation page fragment", e);
            } catch (IllegalAccessException e) {
                PrireRoLog.e(TAG, "Unable to create activation page fragment", e);
            }
            return null;
        }
    }

    /**
     * Config for one activation page; most fields apply only to certain page types and stay null
     * when the JSON omits them.
     */
    public static class ActivationType implements Serializable {
        // fields that are common between all activation types
        @JsonProperty("type")
        public String type;

        @JsonProperty("title")
        public String title;

        // hint text for standard signup/login with email/password
        @JsonProperty("hint")
        public String hint;

        // hint text for public_app signup/login with pax_field_label
        @JsonProperty("text")
        public String text;

        // standard signup
        @JsonProperty("sign_up")
        public String signUp;

        // standard signin
        @JsonProperty("sign_in")
        public String signIn;

        @JsonProperty("forgotten_password_label")
        public String forgottenPasswordLabel;

        @JsonProperty("hint_password_key")
        public String hintPasswordKey;

        @JsonProperty("endpoint")
        public String endpoint;

        // magic link title
        @JsonProperty("magic_link_title")
        public String magicLinkTitle;

        /**
         * Defaults to false when the JSON omits it.
         */
        @JsonProperty("legacy_mode")
        public boolean legacyMode;

        // Login fields
        @JsonProperty("email_label")
        public String emailLabel;

        @JsonProperty("password_label")
        public String passwordLabel;

        @JsonProperty("password_placeholder")
        public String passwordPlaceholder;

        @JsonProperty("manual_login")
        public String manualLogin;

        // standard field buttons
        @JsonProperty("confirmation_title")
        public String confirmationTitle;

        @JsonProperty("confirmation_text")
        public String confirmationText;

        @JsonProperty("confirmation_secondary_text")
        public String confirmationSecondaryText;

        @JsonProperty("confirmation_button")
        public String confirmationButton;

        @JsonProperty("confirmation_open_email_button")
        public String confirmationOpenEmailButton;

        @JsonProperty("confirmation_secondary_button_title")
        public String confirmationSecondaryButtonTitle;

        // send activation button
        @JsonProperty("send_activation_email_button_title")
        public String resendActivationLabel;

        @JsonProperty("send_activation_email_button_description")
        public String resendActivationDescription;

        @JsonProperty("send_activation_confirmation_description")
        public String resendActivationConfirmationDescription;

        // standard_plus
        @JsonProperty("activation_list_title")
        public String activationListTitle;

        @JsonProperty("form_title")
        public String formTitle;

        @JsonProperty("signin_description")
        public String signInDescription;

        @JsonProperty("forgotten_password_description")
        public String forgottenPasswordDescription;

        @JsonProperty("confirm_password_label")
        public String confirmPasswordLabel;

        // standard sign_up
        @JsonProperty("sign_up_button_title")
        public String signUpButtonTitle;

        @JsonProperty("sign_up_confirmation_title")
        public String signUpConfirmationTitle;

        @JsonProperty("sign_up_confirmation_text")
        public String signUpConfirmationText;

        @JsonProperty("sign_up_confirmation_secondary_text")
        public String signUpConfirmationSecondaryText;

        @JsonProperty("sign_up_confirmation_open_email_button")
        public String signUpConfirmationOpenEmailButton;

        @JsonProperty("sign_up_confirmation_secondary_button_title")
        public String signUpConfirmationSecondaryButtonTitle;

        @JsonProperty("signup_description")
        public String signUpDescription;

        @JsonProperty("signup_confirmation_label")
        public String signupConfirmationLabel;

        // set new password
        @JsonProperty("password_reset_confirmation_title")
        public String passwordResetConfirmationTitle;

        @JsonProperty("password_reset_confirmation_text")
        public String passwordResetConfirmationText;

        @JsonProperty("password_reset_confirmation_secondary_text")
        public String passwordResetConfirmationSecondaryText;

        @JsonProperty("password_reset_confirmation_open_email_button")
        public String passwordResetConfirmationOpenEmailButton;

        @JsonProperty("password_reset_confirmation_secondary_button_title")
        public String passwordResetConfirmationSecondaryButtonTitle;

        // for third type login
        @JsonProperty("email_description")
        public String emailDescription;

        @JsonProperty("email_placeholder")
        public String emailPlaceholder;

        @JsonProperty("pax_field_label")
        public String paxFieldLabel;

        @JsonProperty("pax_field")
        public String paxField;

        @JsonProperty("activation_button_title")
        public String activationButtonTitle;

        @JsonProperty("login_button_title")
        public String loginButtonTitle;

        @JsonProperty("account_login_wrong_password")
        public String accountLoginWrongPassword;

        @JsonProperty("placeholder")
        public String placeholder;

        /**
         * Form fields keyed by name; HashMap iteration order is not defined, so Field.order
         * decides display order.
         */
        @JsonProperty("form")
        public HashMap<String, Field> form;

        public Type getType() {
            // Converts the raw type string on each call, so a changed type field takes effect at
            // once.
            return Type.fromString(type);
        }

        public ActivationPageFragmentOld createFragment(int position, Bundle extraActivationBundle) {
            // Delegates to the resolved Type, passing this page as the fragment's "type" argument.
            return getType().createFragment(this, position, extraActivationBundle);
        }
    }


    /**
     * Each entry can be turned into its fragment with ActivationType.createFragment.
     */
    @JsonProperty("pages")
    public List<ActivationType> pages;

    @JsonProperty("left_footer_action")
    public Footer leftFooter;

    @JsonProperty("right_footer_action")
    public Footer rightFooter;

    @JsonProperty("i18n")
    public Map<String, Object> i18n;

    /**
     * These primitive flags default to false when the JSON omits them.
     */
    @JsonProperty("public_app")
    public boolean publicApp;

    @JsonProperty("public_app_init_url")
    public String publicAppUrl;

    @JsonProperty("universal_app_mode")
    public boolean universalAppMode;
}
