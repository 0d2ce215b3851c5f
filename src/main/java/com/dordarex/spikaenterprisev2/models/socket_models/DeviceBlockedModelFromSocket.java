/*
 * Holds one public UUID string on top of the fields BaseModel provides.
 */
package com.dordarex.spikaenterprisev2.models.socket_models;

import com.dordarex.spikaenterprisev2.models.BaseModel;

public class DeviceBlockedModelFromSocket extends BaseModel {
    public String UUID;

}
