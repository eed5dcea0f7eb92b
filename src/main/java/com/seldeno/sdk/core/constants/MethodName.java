/*
 * HTTP methods that ReqManager knows; only POST attaches a JSON body.
 */
package com.seldeno.sdk.core.constants;

public enum MethodName {
    GET, POST
}
