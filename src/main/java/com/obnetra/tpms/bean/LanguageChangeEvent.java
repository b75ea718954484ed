/*
 * Event object carrying a code and a name, both fixed by the constructor; it has no getters, so
 * the two values are exposed only through toString.
 */
package com.obnetra.tpms.bean;

public class LanguageChangeEvent {
    private String code;
    private String name;

    public LanguageChangeEvent(String code, String name) {
        this.code = code;
        this.name = name;
    }


    @Override
    public String toString() {
        return "EventChangeLanguage{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
