package me.renranex.filepicker.bean

/**
 * One row of a file list. [fileSize] is the printable size ("" for directories), [fileIcon] the
 * drawable of its type (null for the default one).
 */
class FileItemBeanImpl(
    override var fileName: String,
    override var filePath: String,
    private var checked: Boolean,
    var fileSize: String,
    var fileIcon: Int?,
    val isDir: Boolean,
    var isHide: Boolean,
    private val beanSubscriber: BeanSubscriber
) : FileBean {

    fun isChecked() = checked

    /** Stores the state and lets the subscriber update its views. */
    fun setCheck(check: Boolean) {
        checked = check
        beanSubscriber.updateItemUI(check)
    }
}
