import java.nio.charset.StandardCharsets;

import com.telbevo.ems.util.PatchRus;

/**
 * Patches a customer's server settings into a tool image and wraps a V2C into an executable
 * template through PatchRus and its native library.
 */
public class PatchRusExample {

	public static void main(String[] args) {
		byte[] image = new byte[64];
		int status = PatchRus.patchCustomFromBuffer("ems.example.local", 8443, "CUST-7", "LIC-0001", 4, image);
		System.out.println("patchCustomFromBuffer status " + status + ": "
				+ new String(image, StandardCharsets.ISO_8859_1).replace('\0', '|'));
		byte[] exe = PatchRus.convertV2CToExe("<hasp_info><v2c>...</v2c></hasp_info>".getBytes(StandardCharsets.UTF_8),
				"PRODUCT-42", "TEMPLATE:".getBytes(StandardCharsets.UTF_8));
		System.out.println("convertV2CToExe: " + new String(exe, StandardCharsets.UTF_8));
	}
}
