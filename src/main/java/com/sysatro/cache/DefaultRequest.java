/*
 * An ImageRequest subclass that passes a null builder to ImageRequest's constructor.
 */
package com.sysatro.cache;

public final class DefaultRequest extends ImageRequest {
    protected DefaultRequest(){
        super(null);
    }
}
