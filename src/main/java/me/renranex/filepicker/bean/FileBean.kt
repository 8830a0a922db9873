package me.renranex.filepicker.bean

interface FileBean {
    var fileName: String
    var filePath: String
}
