/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.extension.interaction;

/** An event of an interactive output. */
public class InteractorEvent {
}
