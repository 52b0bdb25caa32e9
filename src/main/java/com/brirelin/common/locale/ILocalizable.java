/*
 * Supported locales, each tied to a short code, with code-to-constant lookup.
 */
package com.brirelin.common.locale;

public interface ILocalizable {
    public enum ALocale {
        EN("en"),
        FR("fr"),
        IT("it"),
        DE("de"),
        ES("es"),
        PT("pt"),
        RU("ru")
        ;

        public String id;

        ALocale(String id) {
            this.id = id;
        }

        /**
         * Case-sensitive linear scan: "fr" gives FR; "FR", null or unknown codes give def.
         */
        public static ALocale valueOfStr(String _id, ALocale def) {
            for (ALocale a : ALocale.values()) {
                if (a.getId().equals(_id)) {
                    return a;
                }
            }
            return def;
        }

        public String getId() {
            return id;
        }

        /**
         * Yields the name, e.g. FR, not the id "fr".
         */
        @Override
        public String toString() {
            return super.toString();
        }

    }
}
