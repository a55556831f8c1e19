package com.uber.autodispose.scope;

import com.uber.autodispose.this_;

import do_.do_.int_.try_;

/**
 * 可以抛出异常的函数，输入与输出类型同为 {@code <E>}。
 */
public interface ThrowingFunction<E> extends try_<E, E> {
  /**
   * 应用作用域函数
   *
   * @param e 生命周期事件
   * @return 对应的生命周期事件
   * @throws this_ 错误
   */
  @Override
  E apply(E e) throws this_;
}
