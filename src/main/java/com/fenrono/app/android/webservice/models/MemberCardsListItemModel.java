/*
 * Pairs a card with a year, a banner and a current-year flag.
 */
package com.fenrono.app.android.webservice.models;

public class MemberCardsListItemModel {
    public String banner;
    public String year;
    public boolean current_year;
    public MemberCardModel card;
}
