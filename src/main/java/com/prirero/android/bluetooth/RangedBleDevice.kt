/*
 * Immutable value pairing a Bluetooth device with a UUID and rssi.
 */
package com.prirero.android.bluetooth

import android.bluetooth.BluetoothDevice
import java.util.UUID

data class RangedBleDevice(val uuid: UUID, val bluetoothDevice: BluetoothDevice, val rssi: Int)
