/*
 * Holds one picture's picked media, its compressed and local paths, and its uploaded URL.
 */
package com.dallalor.zenratia.ui.paper

import com.luck.picture.lib.entity.LocalMedia

/**
 * 图片的数据
 */
class ImageBean {
    var localMedia: LocalMedia? = null
    var compressPath: String? = null
    var localPath: String? = null    //本地地址
    var imgUrl: String? = null   //上传后的阿里云地址
}
