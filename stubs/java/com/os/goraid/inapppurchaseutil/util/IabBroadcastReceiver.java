// Stand-in for the Play in-app billing helper (it needs the Play Store billing service, absent here): the billing service never
// broadcasts purchase changes here.
package com.os.goraid.inapppurchaseutil.util;

public class IabBroadcastReceiver {
}
