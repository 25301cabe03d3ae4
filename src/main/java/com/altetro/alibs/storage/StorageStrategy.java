/*
 * The three questions each strategy answers about one parsed volume.
 */
package com.altetro.alibs.storage;

/**
 * 存储管理策略接口
 *
 */
interface StorageStrategy {

    boolean isUDisk(VolumeInfo volumeInfo);

    boolean isSDCard(VolumeInfo volumeInfo);

    boolean isExternal(VolumeInfo volumeInfo);

}
