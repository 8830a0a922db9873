package me.renranex.filepicker.bean

/**
 * One row of a file list. [fileSize] is the printable size ("" for directories), [fileIcon] the
 * drawable of its type (null for the default one). [isHide] is taken from the callers and not kept.
 */
class FileItemBeanImpl(
    override val fileName: String,
    override val filePath: String,
    private var checked: Boolean,
    val fileSize: String,
    val fileIcon: Int?,
    val isDir: Boolean,
    isHide: Boolean,
    private val beanSubscriber: BeanSubscriber
) : FileBean {

    fun isChecked() = checked

    /** Stores the state and lets the subscriber update its views. */
    fun setCheck(check: Boolean) {
        checked = check
        beanSubscriber.updateItemUI(check)
    }
}
