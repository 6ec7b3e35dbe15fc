package com.lorbevo.items.entity

class UploadEntity : BaseBean<UploadEntity>() {

    /**
     * Starts as a DataBean whose image_url and image are both empty strings.
     */
    var data= DataBean()

    class DataBean {
        /**
         * image_url : full address of the uploaded image
         * image : relative upload path of the image
         */

        var image_url: String = ""
        var image: String = ""
    }
}
