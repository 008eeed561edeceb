/*
 * Serializable holder for the key of one uploaded file.
 */
package com.brisara.basic.entity;

import java.io.Serializable;

public class UpLoadResult implements Serializable {
    public String fileKey;
}
