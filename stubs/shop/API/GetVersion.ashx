{"verCode":2,"verName":"1.1","pathAndroid":"http://shop.example:5019/Storage/app/Shop.apk"}
