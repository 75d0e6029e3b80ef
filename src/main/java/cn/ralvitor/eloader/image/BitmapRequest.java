/*
 * Decodes a local image file into a Bitmap, optionally downsampled toward a requested width, and
 * wraps the bitmap, file path and detected format in a BitmapResult that deliverResponse hands to
 * the success listener. The file type is read first. When forceDecode is set, or the file is a GIF
 * and cacheGif is set, pixel decoding is skipped and a success result with a null bitmap still
 * carries the path and format. Any other outcome without a bitmap becomes a ParseError.
 */
package cn.ralvitor.eloader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralvitor.eloader.core.BitmapResult;
import cn.ralvitor.eloader.core.ParseError;
import cn.ralvitor.eloader.core.Request;
import cn.ralvitor.eloader.core.Response;
import cn.ralvitor.eloader.core.RetryPolicy;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 从本地文件解码Bitmap的图片请求。
 */
public class BitmapRequest extends Request<Bitmap> {
	private final Response.SuccessListener listener;

	/** 解码锁 */
	private static final Object LOCK = new Object();

	/** 还原Bitmap期望有的宽度 */
	private final int reqWidth;

	/** 解码Bitmap使用的配置 */
	private final Bitmap.Config config;

	/**
	 * 为特定的URL创建一个较新的ImageRequest，收到Bitmap的结果。
	 *
	 * @param url URL 要获取的图片的URL
	 * @param listener 获取成功时需要回调的监听器
	 * @param reqWidth 还原Bitmap期望有的宽度(不缩放请设为0)
	 * @param config 返回Bitmap需要的配置参数
	 * @param errorListener 获取失败时错误的监听器
	 * @param cacheMode 缓存模式
	 * @param cacheGif 是否缓存gif图
	 * @param forceDecode 是否强制解码
	 */
	public BitmapRequest(String url, Response.SuccessListener listener, int reqWidth,
			Bitmap.Config config, Response.ErrorListener errorListener
			, CacheMode cacheMode, boolean cacheGif, boolean forceDecode) {
		super(0, url, errorListener);
		// Every image request gets this retry policy in place of the default one.
		setRetryPolicy(new RetryPolicy(1000, 2, 2.0F));
		this.listener = listener;
		this.config = config;
		this.reqWidth = reqWidth;
		this.cacheMode=cacheMode;
		this.cacheGif=cacheGif;
		this.forceDecode=forceDecode;
	}
	
	/**
	 * 图片请求使用低优先级
     */
	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

	
	/**
	 * 从本地文件中对图片进行解码
	 */
	@Override
	protected Response<BitmapResult> decodeImage(String filename) {
		Bitmap bitmap=null;
		String imagetype="";
		try {
			//获取到该图片的文件格式
			if(!TextUtils.isEmpty(filename)) {
				imagetype=ImageUtils.getImageType(filename);
				// Pixel decoding runs only when forceDecode is false and the file is not a GIF
				// being kept as GIF; e.g. cacheGif true with type "gif" skips this block.
				if(!forceDecode&&!(cacheGif&&imagetype.equals("gif"))) {
				// 先只解码图片的尺寸
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass fills outWidth without allocating pixels, so bitmap is
				// still null after it.
				options.inJustDecodeBounds = true;
				options.inPreferredConfig = config;
				bitmap = BitmapFactory.decodeFile(filename, options);
					// 如果有必要的话，可以进行缩放，保证Bitmap全部加载到内存里面
					options.inJustDecodeBounds = false;
					int desiredScale;
					if (reqWidth > 0) {
						int actualWidth = options.outWidth;
						// Integer division: a 1000 px file with reqWidth 300 gives 3, while
						// reqWidth 2000 gives 0, which the clamp below turns into 1.
						desiredScale = actualWidth / reqWidth;
					} else {
						desiredScale = 1;
					}
					// Decode with inSampleSize
					options.inSampleSize = desiredScale > 0 ? desiredScale : 1;
					bitmap = BitmapFactory.decodeFile(filename, options);
				}
			}
		}catch(Exception ex) {
			// Exceptions are only logged; the finally block still chooses success or error from
			// what was decoded.
			ThrowableExtension.printStackTrace(ex);
		}finally {
			// An empty filename leaves bitmap null and imagetype empty, so it yields an error
			// unless forceDecode is true.
			if(bitmap!=null||forceDecode||(cacheGif&&imagetype.equals("gif"))){
				BitmapResult br=new BitmapResult();
				br.setBitmap(bitmap);
				br.setFilePath(filename);
				br.setFormat(imagetype);
				return Response.success(br, null);
			}else{
				return Response.error(new ParseError());
			}
		}
	}
	
	@Override
	protected void deliverResponse(BitmapResult response) {
		listener.onResponse(response);
	}
}
