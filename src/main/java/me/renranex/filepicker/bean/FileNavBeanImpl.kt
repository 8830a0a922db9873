package me.renranex.filepicker.bean

/** One breadcrumb: the directory's label and path. */
class FileNavBeanImpl(override var fileName: String, override var filePath: String) : FileBean
