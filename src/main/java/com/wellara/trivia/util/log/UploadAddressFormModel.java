/*
 * Serializable string-to-string form map, created empty so entries can be put directly.
 */
package com.wellara.trivia.util.log;

import java.io.Serializable;
import java.util.HashMap;

public class UploadAddressFormModel implements Serializable
{
    public HashMap<String, String> map = new HashMap<String, String>();
}
