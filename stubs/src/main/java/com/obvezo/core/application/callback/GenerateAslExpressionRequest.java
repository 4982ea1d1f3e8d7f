/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

/** Asks the host to turn a CLEM expression into an ASL expression. */
public class GenerateAslExpressionRequest extends AbstractCallbackRequest {
	public GenerateAslExpressionRequest(String clemExpression, ExtensionObject extensionObject) {
		super(SessionCallbackType.generate_asl_expression, clemExpression, extensionObject);
	}
}
