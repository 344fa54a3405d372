/*
 * Extends IsPhoneBindModel with a request_id string, so it carries both the bind flag and that id.
 */
package com.wellara.trivia.login.phone.entity;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class PhoneVoiceCodeModel extends IsPhoneBindModel implements ProguardKeep {
    private static final long serialVersionUID = 1L;
    public String request_id;
}
