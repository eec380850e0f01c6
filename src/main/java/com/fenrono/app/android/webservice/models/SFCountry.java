/*
 * A country entry holding an id, its name and a description.
 */
package com.fenrono.app.android.webservice.models;

public class SFCountry {
    public String uid;
    public String country;
    public String country_description;
}
