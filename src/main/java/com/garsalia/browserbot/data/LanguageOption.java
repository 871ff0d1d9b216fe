/*
 * Pairs a language's display name with its flag's drawable resource name.
 */
package com.garsalia.browserbot.data;

public class LanguageOption {

    public LanguageOption(String name, String icon) {
        this.name = name;
        this.iconName = icon;
    }

    public String name = "", iconName = "";

}
