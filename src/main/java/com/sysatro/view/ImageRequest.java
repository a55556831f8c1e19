/*
 * Loads an image into an ImageView through RequestManager, and records the requested URL, the
 * running task id and the load state as view tags so that repeated calls and late results can be
 * matched against what the view shows now. loadInto either reuses the tagged state for the same
 * URL, or cancels the view's running task, shows the placeholder, binds a lifecycle, sizes the
 * request to the view and starts the main request along with optional thumbnail and backup
 * requests. Every result callback compares its URL with the view's URL tag before touching the
 * view, so results for a URL the view no longer shows are dropped. A main result cancels the
 * thumbnail and backup tasks, and a backup result cancels the thumbnail task, coordinated through
 * thumbTaskId and backUpTaskId, where zero means no task.
 */
package com.sysatro.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sysatro.async.BusyManager;
import com.sysatro.cache.CacheExtensionsKt;
import com.sysatro.cache.Fetcher;
import com.sysatro.cache.ImageUtils;
import com.sysatro.cache.RequestManager;
import com.sysatro.frame.AnimatedDrawable;
import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.for_.request.BaseRequest;
import com.sysatro.for_.request.BitmapCallback;
import com.sysatro.for_.request.FailureCallback;
import com.sysatro.for_.request.RequestExtensionsKt;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public final class ImageRequest extends ViewRequest<ImageRequest> {
  /**
   * Receives the URL-independent settings in loadInto (lifecycle, progressive flag, size limits,
   * executor, callback) before it is built; its task builder is also handed to ViewRequest.
   */
  private final com.sysatro.cache.ImageRequest.Builder builder;
  /**
   * When set, loadInto applies it to builder and builds its non-null result instead of builder
   * itself.
   */
  private kotlin.jvm.functions.Function1<? super com.sysatro.cache.ImageRequest.Builder, ? extends com.sysatro.cache.ImageRequest.Builder> requestModifier;
  /**
   * Called with the URL, a success flag and a third string, which every call in this class passes
   * as null.
   */
  private Function3<? super String, ? super Boolean, ? super String, Unit> callback;
  private kotlin.jvm.functions.Function1<? super Bitmap, ? extends Drawable> drawableTransformation;
  private kotlin.jvm.functions.Function1<? super Bitmap, Bitmap> transformation;
  private String thumbUrl;
  /**
   * Id of the running thumbnail request, or zero when there is none; the thumbnail result is only
   * drawn while this is non-zero.
   */
  private int thumbTaskId;
  private boolean thumbShown;
  private String backUpUrl;
  /**
   * Id of the running backup request, or zero; the backup result only replaces the image while
   * this is non-zero.
   */
  private int backUpTaskId;
  /**
   * Timeout in milliseconds given to the backup request only; the main and thumbnail requests do
   * not read it.
   */
  private int timeoutMs;

  /**
   * The builder's task builder goes to ViewRequest, and the builder itself is kept for loadInto to
   * complete and build.
   */
  public ImageRequest(com.sysatro.cache.ImageRequest.Builder builder) {
    super(builder.getTaskBuilder());
    this.builder = builder;
  }

  /**
   * The block turns decoded bitmaps from the main, thumbnail and backup requests into drawables;
   * if it returns null, a plain BitmapDrawable is used instead.
   */
  @NotNull
  public final ImageRequest setDrawableTransformation(@NotNull kotlin.jvm.functions.Function1<? super Bitmap, ? extends Drawable> block) {
    this.drawableTransformation = block;
    return this;
  }

  /**
   * Takes effect only when called before loadInto, because loadInto builds the request from this
   * builder.
   */
  @NotNull
  public final ImageRequest disableMemoryCache() {
    this.builder.setMemoryCacheable(false);
    return this;
  }

  @NotNull
  public final ImageRequest setCallback(Function3<? super String, ? super Boolean, ? super String, Unit> callback) {
    this.callback = callback;
    return this;
  }

  /**
   * Returns 0 when nothing new is started (the view already holds this URL, or the URL is null);
   * otherwise returns the id that RequestManager.loadBitmap gives the main request.
   */
  public int loadInto(@NotNull final ImageView view) {
    Object tag = view.getTag(2147418114);
    final String currentUrl = (String)(tag instanceof String ? tag : null);
    tag = view.getTag(2147418115);
    final ViewRequest.LoadState state = (ViewRequest.LoadState)(tag instanceof ViewRequest.LoadState ? tag : null);
    // The same non-null URL is already tagged on the view, so no request is made and the stored
    // state decides: Success leaves the image, Loading shows the placeholder again, Failure shows
    // the error drawable again, and no state leaves the view as it is.
    if (Intrinsics.areEqual(this.builder.getUrl(), currentUrl) && this.builder.getUrl() != null) {
      if (state instanceof ViewRequest.LoadState.Success) {
        return 0;
      } else {
        final Resources resources;
        if (state instanceof ViewRequest.LoadState.Loading) {
          resources = view.getResources();
          view.setImageDrawable(this.getPlaceholderDrawable(resources));
          return 0;
        } else {
          if (state instanceof ViewRequest.LoadState.Failure) {
            resources = view.getResources();
            view.setImageDrawable(this.getErrorDrawable(resources));
          }

          return 0;
        }
      }
    } else {
      // A different URL: the task whose id is tagged under key 2147418113 is cancelled so that its
      // result cannot overwrite the new one.
      tag = view.getTag(2147418113);
      Integer runningTaskId = (Integer)(tag instanceof Integer ? tag : null);
      if (runningTaskId != null) {
        RequestManager.INSTANCE.cancelRequestById(runningTaskId);
      }

      Resources resources = view.getResources();
      view.setImageDrawable(this.getPlaceholderDrawable(resources));
      // Loading is set before the null-URL check, so a null URL leaves the placeholder and the
      // Loading state but clears the URL and task tags.
      view.setTag(2147418115, ViewRequest.LoadState.Loading.INSTANCE);
      if (this.builder.getUrl() == null) {
        view.setTag(2147418114, null);
        view.setTag(2147418113, null);
        return 0;
      } else {
        // Without an explicit lifecycle, an Activity context binds the request to that activity.
        if (this.getLifecycle() == null) {
          if (view.getContext() instanceof Activity) {
            Lifecycle lifecycle = new Lifecycle();
            Context context = view.getContext();
            this.setLifecycle(lifecycle.bindActivity(context));
          }
        }

        // View binding is added to whatever lifecycle exists, or to a new one.
        if (this.isBindToView()) {
          Lifecycle lifecycle = this.getLifecycle();
          if (lifecycle == null) {
            lifecycle = new Lifecycle();
          }

          this.setLifecycle(lifecycle.bindView(view));
        }

        Lifecycle currentLifecycle = this.getLifecycle();
        if (currentLifecycle != null) {
          CacheExtensionsKt.setLifecycle(this.builder, currentLifecycle);
          // A non-zero activity hash turns on progressive loading for the request.
          if (currentLifecycle.getActivityHash() != 0) {
            this.builder.setProgressive(true);
          }
        }

        // Entry 0 of the view size becomes the maximum decode width and entry 1 the maximum
        // height; for example, a result of {300, 200} caps decoding at 300 by 200.
        int[] viewSize = ImageUtils.INSTANCE.getViewSize(view);
        this.builder.setMaxWidth(viewSize[0]);
        this.builder.setMaxHeight(viewSize[1]);
        // The callbacks hold only this weak reference and check it for null, so a pending request
        // does not keep the view alive.
        final WeakReference<ImageView> weakView = new WeakReference<>(view);
        com.sysatro.cache.ImageRequest.Builder requestBuilder = null;
        // A null requestModifier, or one returning null, falls back to builder.
        if (this.requestModifier != null) {
          requestBuilder = this.requestModifier.invoke(this.builder);
        }

        if (requestBuilder == null) {
          requestBuilder = this.builder;
        }

        // Raw image data (e.g. animated images) is turned into a drawable and applied on the main thread
        final Function2 byteSuccess = new Function2() {
          // Builds an AnimatedDrawable from the bytes on the calling thread, then passes the step
          // that applies it to BusyManager.runOrPostFunction.
          public final int decode(@NotNull final String url, @NotNull final byte[] data) {
            final AnimatedDrawable drawable = new AnimatedDrawable(data);
            return BusyManager.INSTANCE.runOrPostFunction(new kotlin.jvm.functions.Function0() {
              public final void applyDrawable() {
                ImageRequest.this.cancelThumbTask();
                ImageRequest.this.cancelBackUpTask();
                ImageView target = weakView.get();
                // The URL check skips views that have since been given another URL.
                if (target != null && Intrinsics.areEqual(url, target.getTag(2147418114))) {
                  // Clearing the task tag means a later loadInto with a new URL finds no task to
                  // cancel.
                  target.setTag(2147418113, null);
                  target.setImageDrawable(drawable);
                  view.setTag(2147418115, ViewRequest.LoadState.Success.INSTANCE);
                  Function3 resultCallback = ImageRequest.this.callback;
                  if (resultCallback != null) {
                    resultCallback.invoke(url, true, null);
                  }
                }

              }

              public Object invoke() {
                this.applyDrawable();
                return Unit.INSTANCE;
              }
            });
          }

          public Object invoke(Object url, Object data) {
            return this.decode((String)url, (byte[])data);
          }
        };
        final Function2 bitmapSuccess = new Function2() {
          // Returns null when the view has been collected, and Unit otherwise, even when the URL
          // no longer matches.
          public final Unit applyBitmap(@NotNull String url, @NotNull Bitmap bitmap) {
            ImageRequest.this.cancelThumbTask();
            ImageRequest.this.cancelBackUpTask();
            ImageView target = weakView.get();
            Unit result = null;
            if (target != null) {
              if (Intrinsics.areEqual(url, target.getTag(2147418114))) {
                kotlin.jvm.functions.Function1<? super Bitmap, ? extends Drawable> toDrawable = ImageRequest.this.drawableTransformation;
                Drawable drawable;
                // A null drawableTransformation, or one returning null, falls back to a
                // BitmapDrawable.
                if (toDrawable == null || (drawable = toDrawable.invoke(bitmap)) == null) {
                  drawable = new BitmapDrawable(target.getResources(), bitmap);
                }

                target.setTag(2147418113, null);
                target.setImageDrawable(drawable);
                view.setTag(2147418115, ViewRequest.LoadState.Success.INSTANCE);
                Function3 resultCallback = ImageRequest.this.callback;
                if (resultCallback != null) {
                  resultCallback.invoke(url, true, null);
                }
              }

              result = Unit.INSTANCE;
            }

            return result;
          }

          public Object invoke(Object url, Object bitmap) {
            return this.applyBitmap((String)url, (Bitmap)bitmap);
          }
        };
        BitmapCallback bitmapCallback = new BitmapCallback(new kotlin.jvm.functions.Function1() {
          // Bitmap results are posted through BusyManager; results with no bitmap must carry raw
          // data or an IllegalStateException is thrown, and raw data goes to byteSuccess, which
          // does its own posting.
          public final void dispatch(@NotNull final BitmapCallback.BitmapResult result) {
            if (result.getBitmap() != null) {
              BusyManager.INSTANCE.runOrPostFunction(new kotlin.jvm.functions.Function0() {
                public final void notifyBitmap() {
                  bitmapSuccess.invoke(result.getUrl(), result.getBitmap());
                }

                public Object invoke() {
                  this.notifyBitmap();
                  return Unit.INSTANCE;
                }
              });
            } else {
              if (result.getData() == null) {
                throw new IllegalStateException("The result bitmap and data are not both null!");
              }

              byteSuccess.invoke(result.getUrl(), result.getData());
            }

          }

          public Object invoke(Object result) {
            this.dispatch((BitmapCallback.BitmapResult)result);
            return Unit.INSTANCE;
          }
        });
        // Copied into a final local so the transformer uses the transformation set at the time of
        // loading; the URL argument is ignored.
        final kotlin.jvm.functions.Function1<? super Bitmap, Bitmap> bitmapTransformation = this.transformation;
        if (bitmapTransformation != null) {
          bitmapCallback.setTransformer(new Function2() {
            @NotNull
            public final Bitmap transform(@NotNull String url, @NotNull Bitmap bitmap) {
              return bitmapTransformation.invoke(bitmap);
            }

            public Object invoke(Object url, Object bitmap) {
              return this.transform((String)url, (Bitmap)bitmap);
            }
          });
        }

        // The bitmap callback is set unwrapped because dispatch posts its own work, while the
        // failure callback is wrapped with RequestExtensionsKt.mainThread.
        requestBuilder.setExecutor(bitmapCallback);
        requestBuilder.setCallback(RequestExtensionsKt.mainThread(new FailureCallback(new kotlin.jvm.functions.Function1() {
          public final void onFailure(@NotNull FailureCallback.FailureResult result) {
            ImageView target = weakView.get();
            // On a URL match the callback runs with false even when there is no error drawable;
            // the Failure state is recorded only when a drawable is shown.
            if (target != null && Intrinsics.areEqual(result.getUrl(), target.getTag(2147418114))) {
              target.setTag(2147418113, null);
              Resources targetResources = target.getResources();
              Drawable drawable = ImageRequest.this.getErrorDrawable(targetResources);
              if (drawable != null) {
                target.setImageDrawable(drawable);
                view.setTag(2147418115, ViewRequest.LoadState.Failure.INSTANCE);
              }

              Function3 resultCallback = ImageRequest.this.callback;
              if (resultCallback != null) {
                resultCallback.invoke(result.getUrl(), false, null);
              }
            }

          }

          public Object invoke(Object result) {
            this.onFailure((FailureCallback.FailureResult)result);
            return Unit.INSTANCE;
          }
        })));
        com.sysatro.cache.ImageRequest request = requestBuilder.build();
        // These tags, taken from the built request, are what every callback compares against and
        // what the next loadInto cancels.
        view.setTag(2147418114, request.getUrl());
        view.setTag(2147418113, request.getTask().getTaskId());
        // The thumbnail and backup requests start before the main request is submitted, and they
        // copy its settings through newBuilder.
        if (this.thumbUrl != null) {
          this.loadThumbUrl(request, this.thumbUrl, weakView);
        }

        if (this.backUpUrl != null) {
          this.loadBackUpUrl(request, this.backUpUrl, weakView);
        }

        return RequestManager.INSTANCE.loadBitmap(request);
      }
    }
  }

  /**
   * Starts a second request for the backup URL. It copies the main request via newBuilder, takes
   * its header mapper and uses timeoutMs as its timeout. If newBuilder or build returns null, no
   * backup is started.
   */
  private final void loadBackUpUrl(final Fetcher request, String url, final WeakReference<ImageView> weakView) {
    final com.sysatro.cache.ImageRequest.Builder backUpBuilder = request.newBuilder(com.sysatro.cache.ImageRequest.Builder.class);
    if (backUpBuilder != null) {
      backUpBuilder.setUrl(url);
      backUpBuilder.setHeaderMapper(request.getHeaderMapper());
      // Only the backup request gets timeoutMs as its timeout.
      backUpBuilder.getTaskBuilder().setTimeout(this.timeoutMs, TimeUnit.MILLISECONDS);
      BitmapCallback bitmapCallback = new BitmapCallback(new kotlin.jvm.functions.Function1() {
        public final void onBackUpLoaded(@NotNull BitmapCallback.BitmapResult result) {
          if (result.getBitmap() != null) {
            ImageRequest.this.cancelThumbTask();
            ImageView target = weakView.get();
            // The view is still tagged with the main URL while the backup is pending, so the match
            // is against request.getUrl(); a zero backUpTaskId means the main result came first
            // and cancelled the backup.
            if (target != null && ImageRequest.this.backUpTaskId != 0 && Intrinsics.areEqual(request.getUrl(), target.getTag(2147418114))) {
              // After the view is retagged with the backup URL, a later main success or failure
              // carries the main URL, no longer matches, and is ignored.
              target.setTag(2147418114, backUpBuilder.getUrl());
              kotlin.jvm.functions.Function1<? super Bitmap, ? extends Drawable> toDrawable = ImageRequest.this.drawableTransformation;
              Drawable drawable;
              if (toDrawable == null || (drawable = toDrawable.invoke(result.getBitmap())) == null) {
                drawable = new BitmapDrawable(target.getResources(), result.getBitmap());
              }

              target.setTag(2147418113, null);
              target.setImageDrawable(drawable);
              Function3 resultCallback = ImageRequest.this.callback;
              if (resultCallback != null) {
                resultCallback.invoke(result.getUrl(), true, null);
              }
            }

            // Reset after any bitmap result, whether or not it was drawn, so cancelBackUpTask has
            // nothing left to cancel.
            ImageRequest.this.backUpTaskId = 0;
          }

        }

        public Object invoke(Object result) {
          this.onBackUpLoaded((BitmapCallback.BitmapResult)result);
          return Unit.INSTANCE;
        }
      });
      final kotlin.jvm.functions.Function1<? super Bitmap, Bitmap> bitmapTransformation = this.transformation;
      if (bitmapTransformation != null) {
        bitmapCallback.setTransformer(new Function2() {
          @NotNull
          public final Bitmap transform(@NotNull String url, @NotNull Bitmap bitmap) {
            return bitmapTransformation.invoke(bitmap);
          }

          public Object invoke(Object url, Object bitmap) {
            return this.transform((String)url, (Bitmap)bitmap);
          }
        });
      }

      // Unlike the main request, this executor is wrapped with mainThread, since onBackUpLoaded
      // touches the view directly.
      backUpBuilder.setExecutor(RequestExtensionsKt.mainThread(bitmapCallback));
      com.sysatro.cache.ImageRequest backUpRequest = backUpBuilder.build();
      if (backUpRequest != null) {
        // The id is kept so that a main result can cancel this request through cancelBackUpTask.
        this.backUpTaskId = RequestManager.INSTANCE.loadBitmap(backUpRequest);
      }
    }

  }

  /**
   * Starts a request for the thumbnail URL, copied from the main request. If newBuilder or build
   * returns null, no thumbnail is started.
   */
  private final void loadThumbUrl(final Fetcher request, String url, final WeakReference<ImageView> weakView) {
    // Unlike the backup, no timeout is set here.
    com.sysatro.cache.ImageRequest.Builder thumbBuilder = request.newBuilder(com.sysatro.cache.ImageRequest.Builder.class);
    if (thumbBuilder != null) {
      thumbBuilder.setUrl(url);
      thumbBuilder.setHeaderMapper(request.getHeaderMapper());
      BitmapCallback bitmapCallback = new BitmapCallback(new kotlin.jvm.functions.Function1() {
        public final void onThumbLoaded(@NotNull BitmapCallback.BitmapResult result) {
          if (result.getBitmap() != null) {
            ImageView target = weakView.get();
            // The main and backup results call cancelThumbTask, which zeroes thumbTaskId, so a
            // thumbnail arriving after either of them is not drawn over the full image.
            if (target != null && ImageRequest.this.thumbTaskId != 0 && Intrinsics.areEqual(request.getUrl(), target.getTag(2147418114))) {
              // Zeroed here so that the thumbnail draws at most once; the view's task tag is left
              // alone so the main request can still be cancelled by the next loadInto.
              ImageRequest.this.thumbTaskId = 0;
              ImageRequest.this.thumbShown = true;
              kotlin.jvm.functions.Function1<? super Bitmap, ? extends Drawable> toDrawable = ImageRequest.this.drawableTransformation;
              Drawable drawable;
              if (toDrawable == null || (drawable = toDrawable.invoke(result.getBitmap())) == null) {
                drawable = new BitmapDrawable(target.getResources(), result.getBitmap());
              }

              target.setImageDrawable(drawable);
            }
          }

        }

        public Object invoke(Object result) {
          this.onThumbLoaded((BitmapCallback.BitmapResult)result);
          return Unit.INSTANCE;
        }
      });
      final kotlin.jvm.functions.Function1<? super Bitmap, Bitmap> bitmapTransformation = this.transformation;
      if (bitmapTransformation != null) {
        bitmapCallback.setTransformer(new Function2() {
          @NotNull
          public final Bitmap transform(@NotNull String url, @NotNull Bitmap bitmap) {
            return bitmapTransformation.invoke(bitmap);
          }

          public Object invoke(Object url, Object bitmap) {
            return this.transform((String)url, (Bitmap)bitmap);
          }
        });
      }

      thumbBuilder.setExecutor(RequestExtensionsKt.mainThread(bitmapCallback));
      com.sysatro.cache.ImageRequest thumbRequest = thumbBuilder.build();
      if (thumbRequest != null) {
        // Zero, or no request at all when the builder is null, means no thumbnail task is tracked.
        this.thumbTaskId = RequestManager.INSTANCE.loadBitmap(thumbRequest);
      }
    }

  }

  /**
   * Zero means no thumbnail task, so repeated calls do nothing after the first.
   */
  private final void cancelThumbTask() {
    if (this.thumbTaskId != 0) {
      RequestManager.INSTANCE.cancelRequestById(this.thumbTaskId);
      this.thumbTaskId = 0;
    }

  }

  /**
   * Zero means no backup task; resetting it stops a late backup result from replacing the image.
   */
  private final void cancelBackUpTask() {
    if (this.backUpTaskId != 0) {
      RequestManager.INSTANCE.cancelRequestById(this.backUpTaskId);
      this.backUpTaskId = 0;
    }

  }
}
