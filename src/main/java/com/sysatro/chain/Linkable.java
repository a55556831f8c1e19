/*
 * Declares linkTo, through which an implementer passes its settings to another TaskChain.
 */
package com.sysatro.chain;

public interface Linkable {
  void linkTo(TaskChain<?, ?> c);
}
