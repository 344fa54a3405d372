package com.wellara.trivia.network.builder;

/**
 * 不走 HTTP DNS 的 builder，打点上报用；BaseInkeURLBuilder 同样只用服务信息里的地址，二者拼地址的方式相同
 */
public abstract class InkeWithNoHTTPDNSURLBuilder extends BaseInkeURLBuilder {
}
