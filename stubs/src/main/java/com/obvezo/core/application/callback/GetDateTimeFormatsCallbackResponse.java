/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

public class GetDateTimeFormatsCallbackResponse extends AttributeCallbackResponse {
}
