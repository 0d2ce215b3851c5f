/*
 * Names one network interface with its type and up state, compared by value.
 */
package com.mibevo.MibevoClient.Stats;

public class NetworkInterfaceStats {
    public boolean isUp;
    public String name;
    public String type;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof NetworkInterfaceStats)) {
            NetworkInterfaceStats stats = (NetworkInterfaceStats) obj;

            // isUp is checked first, then name and type as text.
            if ((this.isUp == stats.isUp) && (this.name.equals(stats.name)) && (this.type.equals(stats.type))) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
