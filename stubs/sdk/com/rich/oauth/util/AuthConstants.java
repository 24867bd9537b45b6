// Stand-in for the RichAuth carrier one-click login SDK's constants.
package com.rich.oauth.util;

public class AuthConstants {
    /** Unchecked privacy box on login: ask again in a second dialog. */
    public static final int AUTHUNCHECKWAY_SECONDAUTHDIALOG = 1;
}
