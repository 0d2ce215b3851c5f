/*
 * Describes one media connection's transport: address, component and connection types, internal
 * and external local and remote addresses, interface name and type, transport plug-in, and a
 * numeric connection id.
 */
package com.mibevo.MibevoClient.Stats;

public class MediaConnectionTransportInfo {
    public String addressType;
    public String componentType;
    public int connectionId;
    public String connectionType;
    public String externalLocalAddr;
    public String externalRemoteAddr;
    public String interfaceName;
    public String interfaceType;
    public String internalLocalAddr;
    public String internalRemoteAddr;
    public String transportPlugIn;

    @Override
    public boolean equals(Object obj) {

        boolean objectsMatch = false;

        if ((obj instanceof MediaConnectionTransportInfo)) {
            MediaConnectionTransportInfo stats = (MediaConnectionTransportInfo) obj;

            // Ten of the eleven fields are strings compared with equals, so addresses match only
            // as identical text; connectionId alone uses ==. The first differing field ends the
            // comparison.
            if ((this.addressType.equals(stats.addressType)) && (this.componentType.equals(stats.componentType)) && (this.connectionId == stats.connectionId)
                    && (this.connectionType.equals(stats.connectionType)) && (this.externalLocalAddr.equals(stats.externalLocalAddr)) && (this.externalRemoteAddr.equals(stats.externalRemoteAddr))
                    && (this.interfaceName.equals(stats.interfaceName)) && (this.interfaceType.equals(stats.interfaceType)) && (this.internalLocalAddr.equals(stats.internalLocalAddr))
                    && (this.internalRemoteAddr.equals(stats.internalRemoteAddr)) && (this.transportPlugIn.equals(stats.transportPlugIn))) {
                objectsMatch = true;
            }
        }

        return objectsMatch;
    }
}
