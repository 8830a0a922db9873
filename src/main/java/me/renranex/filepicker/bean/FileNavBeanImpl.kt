package me.renranex.filepicker.bean

/** One breadcrumb: the directory's label and path. */
class FileNavBeanImpl(override val fileName: String, override val filePath: String) : FileBean
