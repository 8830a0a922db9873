/*
 * Common name and path of file rows and breadcrumb entries.
 */
package me.renranex.filepicker.bean

interface FileBean {
    val fileName: String
    val filePath: String
}
