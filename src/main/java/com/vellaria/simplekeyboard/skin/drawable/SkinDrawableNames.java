/*
 * Holds only string constants naming skin images, grouped as key and keyboard backgrounds, in-app
 * function-key icons, face-keyboard icons and emoji category icons, so every user shares one
 * spelling of each name.
 */
package com.vellaria.simplekeyboard.skin.drawable;

/**
 * All members are static final, so the values are used without creating an object.
 */
public class SkinDrawableNames {

    // drawable backgrounds
    public static final String popupKeyBackground = "keybackground_popup";
    public static final String popupKeyBackgroundBg = "keybackground_popup_bg";
    /**
     * Spellings are not uniform: some values join words with underscores and others, like this
     * one, run them together, so a name cannot be rebuilt from its words and must be taken from
     * these constants.
     */
    public static final String functionalKeyBackground = "functionalkeybackground";
    public static final String spacebarBackground = "spacebarbackground";
    public static final String keyboardBackground = "keyboardbackground";


    // in-app function keys
    public static final String funSmileNormalIcon = "fun_smile_normal_icon";
    /**
     * Smile, face and heart icons come in normal and select pairs, one name for each state.
     */
    public static final String funSmileSelectIcon = "fun_smile_select_icon";
    public static final String funFaceNormalIcon = "fun_face_normal_icon";
    public static final String funFaceSelectIcon = "fun_face_select_icon";
    public static final String funHeartNormalIcon = "fun_heart_normal_icon";
    public static final String funHeartSelectIcon = "fun_heart_select_icon";
    public static final String funLineVertical = "fun_line_vertical";
    public static final String funMenuIcon = "fun_menu_icon";
    public static final String closeCandidateIcon = "close_candidate_icon";



    // face keyboard
    public static final String faceKeyboardFace= "facekeyboard_face";

    public static final String faceKeyboardHappy= "facekeyboard_happy";
    public static final String faceKeyboardUnhappy= "facekeyboard_unhappy";
    public static final String faceKeyboardLove= "facekeyboard_love";
    public static final String faceKeyboardSurprise= "facekeyboard_surprise";
    public static final String faceKeyboardAnger= "facekeyboard_anger";
    public static final String faceKeyboardFear= "facekeyboard_fear";
    public static final String faceKeyboardConfusion= "facekeyboard_confusion";
    public static final String backKeyboardIcon= "back_keyboard_icon";
    public static final String keyboardDeleteIcon = "keyboard_delete_icon";


    // emoji
    public static final String emojiPeopleLight = "emoji_people_light";
    public static final String emojiObjectsLight = "emoji_objects_light";
    public static final String emojiNatureLight = "emoji_nature_light";
    public static final String emojiPlacesLight = "emoji_places_light";
    public static final String emojiSymbolsLight = "emoji_symbols_light";

    /**
     * Listed after the emoji group but, like the backgrounds at the top, it names a key
     * background; the popup names above begin with this same value.
     */
    public static final String keyBackground = "keybackground";

}
