/*
 * App-wide constants: a developer-mode switch, currently off, and an empty image list.
 */
package com.cydanix;

public final class Constants {
    public static class Config {

        public static final boolean DEVELOPER_MODE = false;

    }

    public static final String[] IMAGES = new String[]{

    };

    private Constants() {
    }
}
