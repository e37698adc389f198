package com.os.goraid.apicalls;

public class GlobalController {
   public static String base_url = "http://backend.example/webservices/";
}
