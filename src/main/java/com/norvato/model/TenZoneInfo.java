/*
 * Serializable class that declares no fields or methods, so its instances carry no data of their
 * own.
 */
package com.norvato.model;

import java.io.Serializable;

public class TenZoneInfo implements Serializable {
}
