/*
 * Static helpers that find a generated resource id by reflection and detect an image's format. For
 * a file, the format comes from its leading bytes. For a resource, it comes from the resource
 * name's suffix, and the raw resource's leading bytes are read only when no known suffix matches.
 * Byte detection reads three bytes, converts them to upper-case hex through bytesToHex, and
 * compares the result with fixed signatures. Unrecognised content and open or read failures all
 * yield "jpg".
 */
package cn.ralvitor.eloader.image;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片相关的操作封装类
 */

@SuppressWarnings("deprecation")
public class ImageUtils {

    /**
     * 根据包名通过反射获取资源id
     * @param context
     * @param nodeName R中的资源类型
     * @param resKey 资源的key
     * @return 资源id，获取失败时返回0
     */
    @SuppressWarnings("rawtypes")
    public static int getResourceId(Context context, String nodeName,
                                    String resKey) {
        try {
            // Builds the nested class name, e.g. package "com.example" and nodeName "drawable"
            // give "com.example.R$drawable".
            Class resClass = Class.forName(context.getPackageName() + ".R$"
                    + nodeName);
            java.lang.reflect.Field resField = resClass
                    .getField(resKey);
            // The field is static, so the object passed to get is ignored and the int value is
            // returned boxed.
            Object obj = resField.get(resField.getName());
            return Integer.parseInt(obj.toString());
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        // A missing class or field, or a value that is not numeric, ends here with 0.
        return 0;
    }
    
	private static String bytesToHex(byte[] bytes) {
    	StringBuilder sb = new StringBuilder();
    	if (bytes == null || bytes.length <= 0) {
    		return null;
    	}
    	for (int i = 0; i < bytes.length; i++) {
    		// Masking maps negative bytes into 0..255, e.g. -1 becomes 255 and "FF", while 10
    		// becomes "A" and is padded to "0A".
    		int v = bytes[i] & 0xFF;
    		String hv = Integer.toHexString(v).toUpperCase();
    		if (hv.length() < 2) {
    			sb.append(0);
    		}
    		sb.append(hv);
    	}
    	return sb.toString();
    }
	/**
	 * 根据图片的内容获取图片的文件格式
	 * @param is 图片的输入流
	 * @return 图片格式，无法识别时返回jpg
	 */
	@SuppressWarnings("rawtypes")
	private static String readImageType(InputStream is) {
		String ret = "";
		try {
			byte[] b = new byte[3];
			// A short file may fill fewer than three bytes, and the remaining slots keep their
			// initial value.
			is.read(b, 0, b.length);
			ret = bytesToHex(b);
		} catch (Exception e) {

		}
		// An exact three-byte match is needed for most formats; bmp only needs the first two bytes
		// to match.
		if (ret.equals("FFD8FF")) {
			return "jpg";
		} else if (ret.equals("89504E")) {
			return "png";
		} else if (ret.equals("474946")) {
			return "gif";
		} else if (ret.equals("49492A")) {
			return "tif";
		} else if (ret.startsWith("424D")) {
			// BMP只有两个字节的文件头
			return "bmp";
		}
		return "jpg";
	}
	public static String getImageType(String filePath) {
		InputStream is = null;
		String ret = "";
		try {
			is=new FileInputStream(filePath);
			ret = readImageType(is);
			
		} catch (Exception e) {
			// A missing or unreadable file also falls back to "jpg".
			ret = "jpg";

		} finally{
			if (is != null) {
	           try {
	        	   // Close failures are ignored so the detected type is still returned.
	        	   is.close();
	           } catch (IOException e) {

	           }
	        }
		}
		return ret;
	}
	
	/**
	 * 根据资源id获取到图片的类型
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getImageType(Context context,int id) {
		String ret = "";
		InputStream is=null;
		try {
			// The suffix check is case-insensitive because the name is lower-cased first.
			String imagename=context.getResources().getResourceName(id).toLowerCase();
			if(imagename.endsWith(".gif")){
				return "gif";
			}else if(imagename.endsWith(".png")){
				return "png";
			}else if(imagename.endsWith(".jpg")||imagename.endsWith(".jpeg")){
				return "jpg";
			}else if(imagename.endsWith(".bmp")){
				return "bmp";
			}else if(imagename.endsWith(".tif")){
				return "tif";
			}
			is=context.getResources().openRawResource(id);
			ret=readImageType(is);
			
		} catch (Exception e) {
			ret = "jpg";

		} finally{
			if (is != null) {
	           try {
	        	   is.close();
	           } catch (IOException e) {
	        	   
	           }
	        }
		}
		return ret;
	}
	
}
