/*
 * Null-tolerant checks that treat null, "" and the literal text "null" as missing, plus an array
 * read that checks the array and the upper bound.
 */
package unnamed;

public class StringUtil {
	
	public static boolean isNotEmpty(String str){
		// Also rejects whitespace-only strings through trim, so isNotEmpty("  ") is false even
		// though isEmpty("  ") is false too.
		if(str == null || "".equals(str) || "null".equals(str) || str.trim().length() <= 0){
			return false;
		}
		return true;
	}
	
	public static boolean isValid(Object obj){
		if(obj == null || "".equals(obj) || "null".equals(obj)){
			return false;
		}
		return true;
	}
	
	public static boolean isArrayNotEmpty(String[] str){
		if(str == null || "".equals(str) || "null".equals(str) || str.length <= 0){
			return false;
		}
		return true;
	}
	
	public static boolean isEmpty(String str){
		// Only exactly one space counts as blank here; "  " is not empty.
		if(str == null || "".equals(str) || "null".equals(str) || " ".equals(str)){
			return true;
		}
		return false;
	}
	
	public static boolean isInvalid(Object obj){
		return !isValid(obj);
	}
	
	public static boolean isArrayEmpty(String[] str){
		return !isArrayNotEmpty(str);
	}

	public static String getItem(String[] data, int position) {
		// Returns "" instead of null or an exception, so getItem({"0"}, 1) yields "" and callers
		// compare codes without null checks.
		if (isArrayEmpty(data)) {
			return "";
		}
		if (data.length <= position) {
			return "";
		}
		return data[position];
	}
}
