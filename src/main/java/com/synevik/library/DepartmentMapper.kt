/*
 * Turns an NDepartment into a TitledItem carrying its id and name.
 */
package com.synevik.library

internal class DepartmentMapper {

    suspend fun map(response: NDepartment): TitledItem {
        return TitledItem(response.id, response.name)
    }

}
