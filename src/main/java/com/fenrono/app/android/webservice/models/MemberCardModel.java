/*
 * One member card's images and avatar settings; subCard nests further cards of the same type,
 * forming a tree.
 */
package com.fenrono.app.android.webservice.models;

import java.util.ArrayList;

public class MemberCardModel {
    public String member_id;
    public String name;
    public String front;
    public String front_type;
    public String back;
    public String avatar;
    public String avatar_position;

    /**
     * Starts empty, so a card without sub-cards has a list to loop over.
     */
    public ArrayList<MemberCardModel> subCard = new ArrayList<>();
}
