/*
 * Holds one fixed string naming the product and its build version.
 */
package leigh;

public class BuildVersion {
	public static final String ESP_PROD_STR = "ESP 1.0-SNAPSHOT";
}
