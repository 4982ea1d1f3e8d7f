/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

public class GetAttributeCallbackResponse extends AttributeCallbackResponse {
}
