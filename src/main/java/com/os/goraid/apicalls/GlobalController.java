/*
 * Holds the base address that the Retrofit client resolves each endpoint path against.
 */
package com.os.goraid.apicalls;

public class GlobalController {
   public static String base_url = "https://backend.example/webservices/";
}
