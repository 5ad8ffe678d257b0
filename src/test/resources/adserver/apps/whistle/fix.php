{"data":[{"app_name":"Compass","app_desc":"About Compass","package_name":"com.example.compass","app_icon":""}]}
