package cn.ralvitor.eloader.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.eloader.core.BitmapResult;
import cn.ralvitor.eloader.core.CacheIndex;
import cn.ralvitor.eloader.core.ImageLoadError;
import cn.ralvitor.eloader.core.Request;
import cn.ralvitor.eloader.core.RequestQueue;
import cn.ralvitor.eloader.core.Response;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A helper that handles loading and caching images.
 * <p/>
 * Note that all function calls to this class must be made from the main thread, and all
 * responses will be delivered to the main thread as well.
 */
public class ImageLoader {
	/** RequestQueue for dispatching ImageRequests onto. */
	private final RequestQueue requestQueue;

	/** Runnable that delivers all ready responses on the main thread. */
	private Runnable pendingDelivery;

	/** The cache implementation to be used as an L1 cache before calling into request queue */
	private final BitmapCache bitmapCache;

	private int requestSeq = 1;

	/**
	 * HashMap of cache keys -> requests that currently are in flight.
	 */
	private final HashMap<String, PendingRequest> pendingRequests = new HashMap<String, ImageLoader.PendingRequest>();

    /**
     * 待传递的任务，请求已完成
     */
    private final HashMap<String, PendingRequest> readyRequests = new HashMap<String, ImageLoader.PendingRequest>();

	private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
	private boolean useMemoryFirst = true;

	/**
	 * ImageLoader的构造器
	 *
	 * @param queue 请求队列，用于调度图片请求
	 * @param bitmapCache 内存cache，在访问耗时的图片请求队列之前，优先访问内存cache
	 *                     (此cache由应用层自己管理创建，请确保app只有一个cache，否则将占用大量内存)
	 */
	public ImageLoader(RequestQueue queue, BitmapCache bitmapCache) {
		requestQueue = queue;
		this.bitmapCache = bitmapCache;
	}

	/**
	 * 展示图片的接口
	 */
	public interface ImageListener extends Response.ErrorListener {
		/**
		 * 当图片已经被获取到或者在请求的过程中，此方法将被调用
		 *
		 * @param container 图片容器，有请求结果的访问结果
		 * @param isImmediate 如果是第一次调用此方法，并且请求的结果没有被cache，则此参数为true;否则为false
		 *                    如果此参数为false，并且bitmap为null，则此方法只是为了获取一个初始化的容器
		 */
		public void onImageLoaded(ImageContainer container, boolean isImmediate);
	}

	/**
	 * 封装内存Cache的接口
	 */
	public interface BitmapCache {
		/**
		 * 返回cache中的bitmap,当缓存中没有时返回null
		 */
		public Bitmap get(String key);

		/**
		 * 缓存bitmap
		 */
		public void put(String key, Bitmap bitmap);
	}

	/**
	 * 在特定的缓存key中执行的请求。
	 */
	private class PendingRequest {
		// 此请求对应的ImageRequest请求
		private final Request<?> request;

		// 此请求所有等待结果的容器
		private final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

		// 请求结果
		private BitmapResult result;
		
		// 请求执行错误
		private ImageLoadError error;

		/**
		 * PendingRequest的构造器
		 */
		public PendingRequest(Request<?> request, ImageContainer container) {
			this.request = request;
			containers.add(container);
		}
		
		public void setError(ImageLoadError error) {
			this.error = error;
		}
		
		public ImageLoadError getError() {
			return error;
		}

		/**
		 * 给当前等待的请求结果添加一个容器
		 */
		public void addContainer(ImageContainer container) {
			containers.add(container);
		}

		/**
		 * 从等待结果的容器中移除一个容器，如果没有容器剩余则返回true
		 */
		public boolean removeContainer(ImageContainer container) {
			containers.remove(container);
			if (containers.size() == 0) {
				// Cancels the request too, including one that has already completed.
				request.cancel();
				return true;
			}
			return false;
		}
	}

	/**
	 * 图片请求结果的容器，允许检索缓存命中的图片，也允许取消请求。
	 */
	public class ImageContainer {
		/**
		 * 从服务器获取到的Bitmap数据(或内存cache)
		 */
		private Bitmap bitmap;
        private String data = "";
        private String format = "jpg";

		private final ImageListener listener;

		/**
		 * 与图像请求相关联的缓存键
		 */
		private final String cacheKey;

		/**
		 * 此容器对应的请求URL
		 */
		private final String url;

		/**
		 * ImageContainer的构造器，在可用的时候将bitmap进行追踪
		 *
		 * @param bitmap 从服务器或内存cache中获取到的Bitmap数据
		 * @param url 图片等待过程中的URL
		 * @param cacheKey 与此图片对应的缓存key
		 * @param listener 对应的图片监听器，用来接收此请求的结果
		 */
		public ImageContainer(Bitmap bitmap,
				String url, String cacheKey, ImageListener listener) {
			this.bitmap = bitmap;
			this.cacheKey = cacheKey;
			this.url = url;
			this.listener = listener;
		}

		/**
		 * 取消此请求的结果返回。 如果没有其他容器使用此请求， 并且还在等待处理，将取消此请求
		 */
		public void cancel() {
			// A null listener marks a container returned from a cache hit, which has no request to
			// detach from.
			if (listener == null) {
				return;
			}
			PendingRequest request = pendingRequests.get(cacheKey);
			if (request != null) {
				boolean canceled = request.removeContainer(this);
				// The last container is gone and the request was cancelled, so the entry must go
				// for a later load to start a fresh request.
				if (canceled) {
					pendingRequests.remove(cacheKey);
				}
			} else {
                // Already completed but not yet delivered: removing the container keeps the
                // pending delivery from calling this listener.
                request = readyRequests.get(cacheKey);
                if (request != null) {
                    request.removeContainer(this);
                    if (request.containers.size() == 0) {
                        readyRequests.remove(cacheKey);
                    }
                }
            }
		}

		/**
		 * 返回请求获取到的Bitmap
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}

		/**
		 * 返回请求的URL，那么请求成功后将调用onImageLoaded
		 */
		public String getUrl() {
			return url;
		}

        public String getData() {
            return data;
        }

        public String getFormat() {
            return format;
        }
	}

	/**
	 * 为特定的image请求执行异步loads
	 *
	 * @param requestUrl 获取image时请求的URL
	 * @param listener 接收请求结果的监听器
	 * @param maxWidth view的最大width
	 * @param cacheMode 缓存模式
	 *                  AUTO 自动判定
	 *                  MEMORY 内存
	 *                  LOCAL_MEMORY 本地和内存
	 * @param isThumnail 是否是缩略图
	 * @param cacheGif 是否缓存gif图
	 * @return 包含请求图片的容器
	 */
	public ImageContainer load(String requestUrl, ImageListener listener, int maxWidth,
							   Request.CacheMode cacheMode, boolean isThumnail,
							   boolean cacheGif) {
		return load(requestUrl, listener, maxWidth, cacheMode, isThumnail, cacheGif, false);
	}

	/**
	 * 为特定的image请求执行异步loads
	 *
	 * @param requestUrl 获取image时请求的URL
	 * @param listener 接收请求结果的监听器
	 * @param maxWidth view的最大width
	 * @param cacheMode 缓存模式
	 *                  AUTO 自动判定
	 *                  MEMORY 内存
	 *                  LOCAL_MEMORY 本地和内存
	 * @param isThumnail 是否是缩略图
	 * @param cacheGif 是否缓存gif图
	 * @param forceDecode 是否强制解码
	 * @return 包含请求图片的容器
	 */
	public ImageContainer load(String requestUrl, ImageListener listener, int maxWidth,
							   Request.CacheMode cacheMode, boolean isThumnail,
							   boolean cacheGif, boolean forceDecode) {
		return load(requestUrl, listener, maxWidth, cacheMode, isThumnail, cacheGif, forceDecode, true);
	}

	/**
	 * 为特定的image请求执行异步loads
	 *
	 * @param requestUrl 获取图片时请求的URL
	 * @param listener 接收请求结果的监听器
	 * @param maxWidth view的最大width
	 * @param cacheMode 缓存模式
	 *                  AUTO 自动判定
	 *                  MEMORY 内存
	 *                  LOCAL_MEMORY 本地和内存
	 * @param isThumnail 是否是缩略图
	 * @param cacheGif 是否缓存gif图
	 * @param forceDecode 是否强制解码
	 * @param notify3rd 是否再次通知UI
	 * @return 包含请求图片的容器
	 */
	public ImageContainer load(String requestUrl, ImageListener listener, int maxWidth,
							   Request.CacheMode cacheMode, boolean isThumnail,
							   boolean cacheGif, boolean forceDecode
							   , boolean notify3rd) {
		checkMainThread();

		// 获得cache key
		String cacheKey = buildCacheKey(requestUrl, maxWidth, 0);

		// 检测内存cache
		Bitmap cachedBitmap = bitmapCache.get(cacheKey);
		// In MEMORY mode a miss never reaches the queue: the listener immediately gets a container
		// with a null bitmap. Containers made here have no key or listener, so cancel on them does
		// nothing.
		if (cachedBitmap != null || cacheMode == Request.CacheMode.MEMORY) {
			// Return the cached bitmap.
			ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
			listener.onImageLoaded(container, true);
			return container;
		}
		
		// The bitmap did not exist in the cache, fetch it!
		ImageContainer imageContainer = new ImageContainer(null,
				requestUrl, cacheKey, listener);

		// 缩略图已有本地缓存时不发送初始通知
		if (notify3rd) {
			// The placeholder callback (isImmediate true, no bitmap) is skipped only for
			// thumbnails whose file is already in the disk cache.
			if (!isThumnail || !requestQueue.isCached(requestUrl)) {
				listener.onImageLoaded(imageContainer, true);
			}
		}

		// 请求已经存在，添加一个新的监听器
		PendingRequest pendingRequest = pendingRequests.get(cacheKey);
		// Calls with the same URL and width share one request; the later caller's cache mode, gif
		// and decode flags are not applied to it.
		if (pendingRequest != null) {
			pendingRequest.addContainer(imageContainer);
			return imageContainer;
		}
		Request.CacheMode mode=cacheMode;
		// While useMemoryFirst stays true, AUTO is passed through unchanged.
		if(cacheMode==Request.CacheMode.AUTO&&!useMemoryFirst) {
			mode=Request.CacheMode.LOCAL_MEMORY;
		}

		// 新建一个请求
		BitmapRequest newRequest = createRequest(requestUrl, maxWidth, cacheKey, mode, cacheGif, forceDecode);
		newRequest.setThumbnail(isThumnail);

		// 缩略图先尝试从本地缓存中直接解码
		if (isThumnail) {
			// Thumbnails already on disk are decoded synchronously here, on the main thread, and
			// returned as a cache hit; any failure falls through to a normal queued request.
			try {
				CacheIndex cacheIndex = requestQueue.getCacheIndex();
				if (cacheIndex != null) {
					String filename = cacheIndex.getFilename(newRequest.getCacheKey());
					if (!TextUtils.isEmpty(filename)) {
						Response<BitmapResult> response = newRequest.decodeImage(filename);
						if (response != null && response.result != null) {
							Bitmap bitmap = response.result.getBitmap();
							if (bitmap != null) {
								bitmapCache.put(cacheKey, bitmap);
							}
							ImageContainer container = new ImageContainer(bitmap, requestUrl, null, null);
							container.data = response.result.getFilePath();
							container.format = response.result.getFormat();
							listener.onImageLoaded(container, true);
							return container;
						}
					}
				}
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}

		// Register before queuing: the success and error callbacks look the key up here and drop
		// results with no entry.
		pendingRequests.put(cacheKey, new PendingRequest(newRequest, imageContainer));
		requestQueue.add(newRequest);
		return imageContainer;
	}

	/**
	 * 创建一个新请求，绑定成功或错误的监听器。
	 * 重写此方法，可能可以为特定的请求提供一个不同的ImageRequest实现类。
	 *
	 * @param url Bitmap请求的URL
	 * @param maxWidth 支持的最大宽度
	 * @param cacheKey 此请求的Cache key
	 * @param cacheMode 图片的CacheMode
	 * @param cacheGif 是否缓存GIF
	 * @param forceDecode 是否强制解码
	 * @return 一个新的请求对象
	 */
	protected BitmapRequest createRequest(String url, int maxWidth, final String cacheKey,
										  Request.CacheMode cacheMode, boolean cacheGif, boolean forceDecode) {
		// Both callbacks are keyed by cacheKey, not by container, so one result serves every
		// container waiting on that key.
		return new BitmapRequest(url, new Response.SuccessListener<BitmapResult>() {
			@Override
			public void onResponse(BitmapResult response) {
				onGetImageSuccess(cacheKey, response);
			}
		}, maxWidth,Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(ImageLoadError error) {
				onGetImageError(cacheKey, error);
			}
		},cacheMode,cacheGif,forceDecode);
	}
	
	/**
	 * 图片请求成功处理回调，将请求结果传给UI
	 */
	protected void onGetImageSuccess(String cacheKey, BitmapResult response) {
		// Update the caches.
		Bitmap bitmap = response.getBitmap();
		// The result may carry no bitmap (gif or forced-decode results); only real bitmaps enter
		// the memory cache.
		if (bitmap != null) {
			bitmapCache.put(cacheKey, bitmap);
		}

		// 通知目标request.
		PendingRequest request = pendingRequests.remove(cacheKey);
		if (request != null) {
			// 传递返回信息.
			request.result = response;

			// Go through and call all listeners.
            scheduleDelivery(cacheKey, request);
		}
	}
	
	/**
	 * 图片请求失败处理回调，将请求结果传给UI
	 */
	protected void onGetImageError(String cacheKey, ImageLoadError error) {
		// Notify the target requests of the error.
		PendingRequest request = pendingRequests.remove(cacheKey);
		if (request != null) {
			request.setError(error);
			scheduleDelivery(cacheKey, request);
		}
	}

    private void scheduleDelivery(String cacheKey, PendingRequest request) {
        // Responses finishing before the posted runnable runs are gathered here and delivered in
        // one pass; at most one runnable is posted at a time.
        this.readyRequests.put(cacheKey, request);
        // 创建一个可执行体，发送回每个请求到主线程.
        if (pendingDelivery == null) {
            pendingDelivery = new Runnable() {
                @Override
                public void run() {
                    for (PendingRequest pendingRequest : readyRequests.values()) {
                        for (ImageContainer container : pendingRequest.containers) {
                            // 确保请求没有取消
                            if (container.listener == null) {
                                continue;
                            }

                            // A null error means onGetImageSuccess stored a result, so result is
                            // non-null here.
                            if (pendingRequest.getError() == null) {
                                container.bitmap = pendingRequest.result.getBitmap();
                                container.data = pendingRequest.result.getFilePath();
                                container.format = pendingRequest.result.getFormat();
                                container.listener.onImageLoaded(container, false);
                            } else {
                                container.listener.onErrorResponse(pendingRequest.getError());
                            }
                        }
                    }
                    // Clearing and resetting lets the next completion post a fresh runnable.
                    readyRequests.clear();
                    pendingDelivery = null;
                }
            };
            mainHandler.post(pendingDelivery);
        }
    }

	/**
	 * The maps and pendingDelivery are plain unsynchronized fields, so every load must run on the
	 * main thread, where deliveries also run.
	 */
	private void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
		}
	}

	/**
	 * 为指定尺寸创建一个cache key.maxwidth和maxheigth使用此字符串通过URL相同的值。
	 * @param url 要显示的图片的URL
	 * @param maxWidth ImageView宽度(如果没有请设为0)
	 * @param maxHeight ImageView的maxHeight(如果没有请设为0)
	 * @return 包含制定URL缓存的字符串
	 */
	private static String buildCacheKey(String url, int maxWidth, int maxHeight) {
		// Width and height prefix the URL, e.g. url "a.png" with width 200 gives "#W200#H0a.png";
		// load always passes height 0.
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
				.append("#H").append(maxHeight).append(url).toString();
	}
}
