package com.tx.webkit.internal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 帮助开发者查出 int 值编码的错误的方式(定义的int常量需为non-zero的)
 * <p>
 * 示例如下：<br/>
 * 1.简单定义：<br/>
 * ```<br/>
 *     //定义常量<br/>
 *     public static final int MODE_0 = 1;<br/>
 *     public static final int MODE_1 = 2;<br/>
 *     //声明一个接口注解变量<br/>
 *     @IntDef(value = {MODE_0,MODE_1})<br/>
 *     //指示注解类型<br/>
 *     @Retention(RetentionPolicy.SOURCE)<br/>
 *     public @interface MODE {<br/>
 *     }<br/>
 *     public void test1(@MODE int mode){<br/>
 *         switch (mode) {<br/>
 *         case MODE_0:<br/>
 *             break;<br/>
 *         case MODE_1:<br/>
 *             break;<br/>
 *         }<br/>
 *     }<br/>
 * ```<br/>
 * 2.flag标志位定义，像Gravity定义一样<br/>
 * ```<br/>
 *    //定义常量<br/>
 *    public static final int HORIZONTALLY = 1;<br/>
 *    public static final int VERTICALLY = 1 << 1;<br/>
 *    //声明一个接口注解变量<br/>
 *    @IntDef(flag = true)<br/>
 *    //指示注解类型<br/>
 *    @Retention(RetentionPolicy.SOURCE)<br/>
 *    public @interface DIRECTION {<br/>
 *    }<br/>
 *    public void test2(@DIRECTION int direction){<br/>
 *       if ((direction & HORIZONTALLY) == HORIZONTALLY) {<br/>
 * <br/>
 *       }<br/>
 *       if ((direction & VERTICALLY) == VERTICALLY) {<br/>
 * <br/>
 *       }<br/>
 *   }<br/>
 *    ```
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IntDef {
    /**
     * 定义常量值
     */
    long[] value() default {};

    /**
     * 是否可以进行标志位设置
     */
    boolean flag() default false;

}
