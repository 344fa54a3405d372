/*
 * Plain data holder for one extra display entry: image or icon, title, text, and package, router
 * and web targets.
 */
package com.wellara.trivia.pay.model;

import com.wellara.trivia.network.BaseModel;

public class PaymentMoreShowModel extends BaseModel {
    public String img_url;
    public String package_name;
    public String title;
    public String content;
    public String router_url;
    public String web_url;
    public int drawable_icon;
}
