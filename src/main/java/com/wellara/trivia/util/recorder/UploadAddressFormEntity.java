/*
 * Form field map for an upload address, created empty so entries can be put directly.
 */
package com.wellara.trivia.util.recorder;

import java.io.Serializable;
import java.util.HashMap;

public class UploadAddressFormEntity implements Serializable {
    public HashMap<String, String> map = new HashMap<String, String>();
}
