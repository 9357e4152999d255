/*
 * Lists four auto-reset modes as int constants. The SOURCE retention makes the annotation only a
 * compile-time check on int values.
 */
package com.alvalix.connect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AutoResetMode
{
    int UNDER   = 0;
    int OVER    = 1;
    int ALWAYS  = 2;
    int NEVER   = 3;

    class Parser
    {
        /**
         * Any number outside 1 to 3 falls into the default branch and becomes UNDER; for example,
         * both 7 and -1 return 0.
         */
        public static @AutoResetMode int fromInt(int nr)
        {
            switch (nr) {
                case 1: return OVER;
                case 2: return ALWAYS;
                case 3: return NEVER;
                default:
                case 0: return UNDER;
            }
        }
    }
}
